// Stand-in for the Baidu search SDK's indoor-place result (the SDK is not served by any registry);
// never delivered.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
