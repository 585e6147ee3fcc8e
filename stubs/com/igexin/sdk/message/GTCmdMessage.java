// Stand-in for the GeTui push SDK's command-result message (the SDK is not served by any
// registry); no command results are ever delivered.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
