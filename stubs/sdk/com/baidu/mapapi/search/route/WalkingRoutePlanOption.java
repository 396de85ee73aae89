// Stand-in for the Baidu map SDK's WalkingRoutePlanOption: start and end of a walking route search.
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption extends PlanOption<WalkingRoutePlanOption> {
}
