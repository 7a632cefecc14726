// Stand-in for the Giphy UI SDK's GPHSettings (no settings are read by the stand-in dialog).
package com.giphy.sdk.ui;

public class GPHSettings {
}
