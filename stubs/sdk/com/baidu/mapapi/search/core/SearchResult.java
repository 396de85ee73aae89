// Stand-in for the Baidu map SDK's SearchResult: the error code every search answer carries.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR, NOT_SUPPORT_BUS
	}

	public ERRORNO error;
}
