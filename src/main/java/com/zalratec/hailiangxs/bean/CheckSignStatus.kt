/*
 * Declares an empty class; an instance holds no state beyond its type.
 */
package com.zalratec.hailiangxs.bean

class CheckSignStatus
