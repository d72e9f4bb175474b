/*
 * Keeps the SDK version string as a package-private constant.
 */
package com.beldelin.platform.review;

class VersionCofig 
{
    // SDK 版本号
    static final String _VERSION = "1.99.215";
}
