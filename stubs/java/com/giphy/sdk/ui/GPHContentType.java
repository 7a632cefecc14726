// Stand-in for the Giphy UI SDK's GPHContentType: the stand-in dialog only gives GIFs.
package com.giphy.sdk.ui;

public enum GPHContentType {
    gif
}
