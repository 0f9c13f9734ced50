package zendelia;

import com.alvatec.common.NBIContext;

/**
 * Readonly wrapper holding a <code>NavigationState</code>, a
 * <code>RouteResult</code> and a <code>DirectionResources</code> object.
 */
public final class ServiceBundle {

	/**
	 * Fields are assigned only in the constructor and returned by reference, so the bundle never
	 * changes which objects it holds.
	 */
	private NavigationState primaryService;
	private RouteResult secondaryService;
	private DirectionResources tertiaryService;

	/**
	 * Create ServiceBundle using provided NBIContext, NavigationState,
	 * RouteResult, and DirectionResources.
	 *
	 * @param context          NBIContext object, not used
	 * @param primaryService   the NavigationState object
	 * @param secondaryService the RouteResult object
	 * @param tertiaryService  the DirectionResources object
	 */
	public ServiceBundle(NBIContext context, NavigationState primaryService,
			RouteResult secondaryService, DirectionResources tertiaryService) {
		// The context argument is not stored. Null service arguments are accepted and later
		// returned as null.
		this.primaryService = primaryService;
		this.secondaryService = secondaryService;
		this.tertiaryService = tertiaryService;
	}

	/**
	 * @return the NavigationState passed to the constructor
	 */
	public final NavigationState getPrimaryService() {
		return primaryService;
	}

	/**
	 * @return the RouteResult passed to the constructor
	 */
	public final RouteResult getSecondaryService() {
		return secondaryService;
	}

	/**
	 * @return the DirectionResources passed to the constructor
	 */
	public final DirectionResources getTertiaryService() {
		return tertiaryService;
	}
}
