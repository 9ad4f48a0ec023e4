package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.distribution.NormalDistributionImpl;

/**
 * Generates the importance for all variables in all webs.
 */
public class VariableImportanceForWebsCalculator
{

    /**
     * Calculates the importance for the given variables, given a list of web calculators.
     *
     * @param calculators the list of calculators, one for each web
     * @param classes     the classes to return the variable importances for
     * @param pvalue      the pvalue passed on to the sorting step
     * @return variable importance
     */
    public Map<AttributeClass, Double> getImportanceForWebs(List<VariableImportanceCalculator> calculators, Set<AttributeClass> classes, double pvalue) throws Exception
    {
        // One list per calculator (web), skipping the calculator's own target variable.
        List<List<VariableImportance>> rawScores = new ArrayList<List<VariableImportance>>();
        for (VariableImportanceCalculator calculator : calculators) {
            List<VariableImportance> importants = new ArrayList<VariableImportance>();
            for (AttributeClass clazz : classes) {
                if (calculator.getAttr().getVariable().equals(clazz)) {
                    //Don't pick yourself!
                    continue;
                }
                importants.add(calculator.getImportanceScore(clazz));
            }
            rawScores.add(importants);
        }
        // Every class starts at 0.0, so the get below never meets a missing entry for a class in
        // the set.
        Map<AttributeClass, Double> scores = new HashMap<AttributeClass, Double>();
        for (AttributeClass clazz : classes) {
            scores.put(clazz, 0.0);
        }
        NormalDistributionImpl normal = new NormalDistributionImpl();
        for (List<VariableImportance> importanceList : rawScores) {
            // Sorting does not change the sums; only the membership of each list matters.
            importanceList = sortAndFilter(importanceList, pvalue);
            for (int i = 0; i < importanceList.size(); i++) {
                double currentScore = scores.get(importanceList.get(i).getClazz());
                // Adds the standard normal CDF of z, which lies between 0 and 1. For example, z =
                // 0 adds 0.5 and z = 1.96 adds about 0.975. A class's total can reach at most the
                // number of webs.
                double increment = normal.cumulativeProbability(importanceList.get(i).getZScore());
                scores.put(importanceList.get(i).getClazz(), currentScore + increment);
            }
        }
        return scores;
    }

    /**
     * Sorts a list of IVs by their z-scores in ascending order; no variables
     * are dropped.
     * @param vars the initial list of variables
     * @param p the pvalue
     * @return the sorted list
     */
    private List<VariableImportance> sortAndFilter(List<VariableImportance> vars, double p)
    {
        // Ascending by z-score, the reverse of the order printed by
        // VariableImportanceCalculator.main.
        Collections.sort(vars, new Comparator<VariableImportance>()
        {
            @Override
            public int compare(VariableImportance o1, VariableImportance o2)
            {
                return Double.compare(o1.getZScore(), o2.getZScore());
            }
        });
        return vars;
    }

    public static void main(String[] args) throws Exception
    {
        NormalDistributionImpl normal= new NormalDistributionImpl();
        // Prints the standard normal CDF at 0.21, about 0.583.
        System.out.println(normal.cumulativeProbability(.21));
    }
}
