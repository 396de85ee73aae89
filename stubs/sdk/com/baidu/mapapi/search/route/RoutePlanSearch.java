// Stand-in for the Baidu map SDK's RoutePlanSearch: answers on the main looper, like a service, with one straight route from start to end. A bus search needs a city.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		ERRORNO error = check(option);
		answer(new DrivingRouteResult(error, error == ERRORNO.NO_ERROR ? new DrivingRouteLine(option.start(), option.end()) : null));
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		ERRORNO error = check(option);
		answer(new WalkingRouteResult(error, error == ERRORNO.NO_ERROR ? new WalkingRouteLine(option.start(), option.end()) : null));
	}

	public void transitSearch(TransitRoutePlanOption option) {
		ERRORNO error = option.city == null || option.city.length() == 0 ? ERRORNO.NOT_SUPPORT_BUS : check(option);
		answer(new TransitRouteResult(error, error == ERRORNO.NO_ERROR ? new TransitRouteLine(option.start(), option.end()) : null));
	}

	private static ERRORNO check(PlanOption<?> option) {
		return option.start() == null || option.end() == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	private void answer(final SearchResult result) {
		handler.post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (result instanceof DrivingRouteResult) listener.onGetDrivingRouteResult((DrivingRouteResult) result);
				else if (result instanceof WalkingRouteResult) listener.onGetWalkingRouteResult((WalkingRouteResult) result);
				else listener.onGetTransitRouteResult((TransitRouteResult) result);
			}
		});
	}

	/** Answers not yet delivered are dropped. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
