// Part of the stand-in for the Baidu map SDK's route results: the error and the route lines (one on success, none on error).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

class RouteResult<L extends RouteLine> extends SearchResult {
	private final List<L> routeLines;

	RouteResult(ERRORNO error, L line) {
		this.error = error;
		routeLines = line == null ? Collections.<L>emptyList() : Collections.singletonList(line);
	}

	public List<L> getRouteLines() {
		return routeLines;
	}
}
