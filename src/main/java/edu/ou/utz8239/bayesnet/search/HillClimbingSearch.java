/*
 * Greedy search over any SearchProblem. search moves from the initial state to the best successor
 * while that successor scores strictly higher, and stops at the first state that no successor
 * beats or that has no successors. searchWithRestarts repeats search and keeps the highest score,
 * relying on randomness inside the problem to make the runs differ. main instead runs kdl's
 * HillClimb on a PowerBayesNet built from an ARFF file, prints the DAG matrix and score, and
 * writes the fitted net's graph().
 */
package edu.ou.utz8239.bayesnet.search;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kdl.bayes.PowerBayesNet;
import kdl.bayes.search.BNSearchProblem;
import kdl.bayes.search.BNSearchState;
import kdl.bayes.search.HillClimb;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import weka.core.Instances;

public class HillClimbingSearch {

	public static Options opts = null;

	static {
		
		opts = new Options();
		opts.addOption("i", "input", true, "Arff input")
				.addOption("o", "output", true, "File to write output to")
				.addOption("r", "restarts", true, "Number of Restarts");
		
	}

	private static Logger logger = Logger.getLogger(HillClimbingSearch.class);
	
	public static <S extends SearchState<S>> S searchWithRestarts(final SearchProblem<S> problem, final int numRestarts){
		
		S bestState = search(problem);
		double bestScore = problem.getScore(bestState);
		
		logger.info("search 1 concluded. state " + bestState.getName() + " has score of " + bestScore);
		
		// Runs start at 2 because the first search ran above, so a numRestarts of 0 or 1 still
		// gives one search.
		for(int i = 2; i <= numRestarts; i++){
			
			S nextState = search(problem);
			double nextScore = problem.getScore(nextState);
			
			logger.info("search "+ i + " concluded. state " + nextState.getName() + " has score of " + nextScore);
			
			// Only a strictly higher score replaces the best, so a later equal score keeps the
			// earlier state.
			if(Double.compare(nextScore, bestScore) > 0){
				bestScore = nextScore;
				bestState = nextState;
			}
			
		}
		
		logger.info("overall search concluded. best state " + bestState.getName() + " has score of " + bestScore);

		return bestState;
		
	}
	
	public static <S extends SearchState<S>> S search(final SearchProblem<S> problem){
		
		S currState = problem.getInitialState();
		double currScore = problem.getScore(currState);
		
		logger.info("Starting search with cost = " + currScore);
		
		int step = 1;
		
		while(true){

			logger.info("Creating successors from current state " + currState);
			
			Collection<S> successors = problem.getSuccessors(currState);
			if(successors.isEmpty()){
				break;
			}else{

				// Starts at null so that the first successor wins, given that compareStates ranks
				// any state above null.
				S bestState = null;
				List<S> bestStates = new ArrayList<S>();
				
				logger.info("Current state is " + currState.getName());
				logger.info("Step " + step  + " seaching through " + successors.size() + " successors");
				
				for(S succState: successors){
					
					// Example with scores 5, 7, 7, 3: 5 becomes best, the first 7 clears the list
					// and replaces it, the second 7 ties and is added, and 3 is ignored, which
					// leaves two 7s.
					if(problem.compareStates(succState, bestState) > 0){
						
						bestStates.clear();
						bestState = succState;
						
					}
					
					// A new best is added right after the clear when compareStates returns 0 for a
					// state and itself, as BayesianNetworkSearchProblem does.
					if(problem.compareStates(succState, bestState) == 0){
						bestStates.add(succState);
					}
					
				}
				
				// A successor that only ties the current state does not move the search, so the
				// search cannot wander across equal scores.
				if(problem.compareStates(currState, bestState) >= 0){
					
					logger.info("Current state is a local minimum with cost = " + currScore + " and"
							+ " the best successor has cost = " + problem.getScore(bestState) + ".  Ending local search...");
					
					return currState;
					
				}else{
					
					currState = problem.breakTies(bestStates);
					// All tied states share bestState's score, so it is also the chosen state's
					// score.
					currScore = problem.getScore(bestState);

					logger.info("New current state is " + currState + " with score of " + currScore);
					
					step++;
					
				}
				
			}
			
			
		}
		
		// Reached only through the break above, when the current state has no successors.
		logger.info("No more successors");
		
		return currState;
		
	}
	
	public static void main(String[] args) throws Exception {

		CommandLine cmd = null;

		CommandLineParser parser = new PosixParser();

		try {
			cmd = parser.parse(opts, args);
		} catch (ParseException e) {
			logger.error("Error parsing arguments");
			logger.error(e);
			System.exit(1);
		}

		FileReader reader = new FileReader(new File(cmd
				.getOptionValue("i")));
		Instances insts = new Instances(reader);
		reader.close();
		
		BNSearchProblem problem = new BNSearchProblem(new PowerBayesNet(insts));
		BNSearchState bnFinalState = (BNSearchState) HillClimb.searchWithRestarts(problem, Integer.parseInt(cmd.getOptionValue("r")));
		
			
		  	boolean [][] dag = bnFinalState.getBayesNet().getDag();
		
			// Prints a header row of node names, using the DAG's length as the node count.
			for(int i = 0 ; i< bnFinalState.getBayesNet().getDag().length;i++){
				System.out.print(bnFinalState.getBayesNet().getNodeName(i)+" ");
			}System.out.println();
			
			for(int x = 0;x<dag.length;x++){
				System.out.print(bnFinalState.getBayesNet().getNodeName(x)+"   ");
				for(int y = 0;y<dag[x].length;y++){
					System.out.print(dag[x][y]+" ");
				}System.out.println();
			}
			
			
			System.out.println();
			System.out.println(bnFinalState.getScore());
			PowerBayesNet net = bnFinalState.getBayesNet();
			
			// The last attribute is made the class before the CPTs are estimated.
			insts.setClassIndex(insts.numAttributes()-1);
			net.estimateCPTs(insts);
			FileUtils.writeStringToFile(new File(cmd.getOptionValue("o")), net.graph());
		
	}

}
