/*
 * Base type for search states, which are comparable and can be tested for sameness and named.
 */
package edu.ou.utz8239.bayesnet.search;

public abstract class SearchState <T extends SearchState<?>> implements Comparable<T>
{
	public abstract boolean isSame(T other);
		
	public abstract String getName();
	
}
