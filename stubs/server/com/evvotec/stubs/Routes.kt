// Part of the API server stand-in for tests and runs: the registry of route modules (add yours to the list).
package com.evvotec.stubs

/** Every area of endpoints, one module (file) each; ApiServer registers them in this order. */
val modules: List<RouteModule> = listOf(
    BootRoutes,
    AuthRoutes,
    AccountRoutes,
    PromotionsRoutes,
    BenefitsRoutes,
    PlacesRoutes,
    OrderRoutes,
    HomeRoutes,
    OldRoutes,
)
