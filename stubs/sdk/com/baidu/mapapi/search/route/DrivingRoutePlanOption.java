// Stand-in for the Baidu map SDK's DrivingRoutePlanOption: start and end of a driving route search.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption extends PlanOption<DrivingRoutePlanOption> {
}
