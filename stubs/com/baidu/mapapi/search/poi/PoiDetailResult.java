// Stand-in for the Baidu search SDK's place-detail result (the SDK is not served by any registry);
// never delivered.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
