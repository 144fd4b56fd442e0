package unnamed;

/**
 * Kind of a state change: a business status or a socket state.
 */
public enum StateCategory {
	EBusiness,
	ESocket
}
