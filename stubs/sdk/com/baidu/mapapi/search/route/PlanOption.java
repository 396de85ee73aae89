// Part of the stand-in for the Baidu map SDK's route plan options: the start and end every mode shares.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

abstract class PlanOption<T extends PlanOption<T>> {
	PlanNode from, to;

	@SuppressWarnings("unchecked")
	public T from(PlanNode node) {
		from = node;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T to(PlanNode node) {
		to = node;
		return (T) this;
	}

	LatLng start() {
		return from == null ? null : from.getLocation();
	}

	LatLng end() {
		return to == null ? null : to.getLocation();
	}
}
