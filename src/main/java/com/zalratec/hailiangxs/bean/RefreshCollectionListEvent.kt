/*
 * An empty class; an instance carries no fields to read.
 */
package com.zalratec.hailiangxs.bean

class RefreshCollectionListEvent
