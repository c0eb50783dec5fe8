package com.telsara.boot;

/**
 * The type of FakerActivity.shareInfoService; nothing uses a member of it.
 */
public class SharedInfoService {
}
