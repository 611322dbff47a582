package com.zalratec.hailiangxs.page.website

/** The type of WebsiteActivity's websiteHelper field, which holds nothing yet. */
class WebsiteHelper
