/*
 * Static factory that builds every conditional probability table as a ByteArrayBasedCPT, taking
 * the conditional classes as a list or as varargs wrapped by Arrays.asList.
 */
package edu.ou.utz8239.bayesnet.probabilties;

import java.util.Arrays;
import java.util.List;

public class CPTFactory {
	private CPTFactory(){
		//prevent instantiation
	}
	
	public static ConditionalProbabilityTable createCPT(AttributeClass given, List<AttributeClass> conds){
		return new ByteArrayBasedCPT(given, conds);
	}

	public static ConditionalProbabilityTable createCPT(AttributeClass given, AttributeClass... conds){
		return createCPT(given, Arrays.asList(conds));
	}
}
