// Stand-in for the Baidu map SDK's TransitRoutePlanOption: start, end and city of a bus route search.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption extends PlanOption<TransitRoutePlanOption> {
	public enum TransitPolicy {
		EBUS_TIME_FIRST
	}

	String city;

	public TransitRoutePlanOption city(String city) {
		this.city = city;
		return this;
	}

	/** The stand-in plans a single route, so there is nothing for a policy to choose between. */
	public TransitRoutePlanOption policy(TransitPolicy policy) {
		return this;
	}
}
