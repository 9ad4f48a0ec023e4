/*
 * Defines what a generic search algorithm needs from a problem: a start state, scores,
 * neighbouring states, an ordering and a tie-breaker among equally good states.
 */
package edu.ou.utz8239.bayesnet.search;

import java.util.Collection;
import java.util.List;

public interface SearchProblem <S extends SearchState<?>>
{
	public S getInitialState();
	
	public double getScore(S state);
	
	public Collection<S> getSuccessors(S state);
	
	public int compareStates(S firstState, S secondState);
	
	public S breakTies(List<S> bestStates);
	
}
