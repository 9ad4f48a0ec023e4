/*
 * Scores a network by its log BDeu value. For each variable it sums the Gamma terms of the formula
 * on score over every row of its conditional table, taking counts from the data set over the given
 * ids.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ConditionalProbabilityTable;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;

import gnu.trove.TIntArrayList;

import java.util.Iterator;

import org.apache.commons.math.special.Gamma;

public class LogBDeuProvider implements ScoreProvider {

  /**
   * Equivalent sample size of the uniform Dirichlet prior.
   */
  private static final double ALPHA = 1.0;

  /**
   * Log BDeu: for each variable with r values and q table rows, each row j adds
   * lnG(a/q) - lnG(a/q + N_j) + sum over k of [lnG(a/(q*r) + N_jk) - lnG(a/(q*r))].
   */
  @Override
  public double score(BayesianNetwork network, InstanceSource dataSet, TIntArrayList ids) {
    double score = 0;

    for (AttributeClass ac : network.getVariables()) {
      ConditionalProbabilityTable cpt = network.getNode(ac).getCPT();
      // Example: with ALPHA 1, a table of 4 rows and a variable with 2 values, each row gets prior
      // 0.25 and each cell gets 0.125.
      double rowPrior = ALPHA / cpt.getSize();
      double cellPrior = rowPrior / ac.getDegree();
      Iterator<Criteria> rows = cpt.iterator();
      try {
        while (rows.hasNext()) {
          Criteria row = rows.next();
          score += Gamma.logGamma(rowPrior) - Gamma.logGamma(rowPrior + dataSet.count(ids, row));
          for (int k = 0; k < ac.getDegree(); k++) {
            // The cell count adds the variable's own value k to the row's conditions, with the
            // value id passed as a byte.
            double cellCount = dataSet.count(ids, row.add(new Attribute(ac, (byte) k)));
            score += Gamma.logGamma(cellPrior + cellCount) - Gamma.logGamma(cellPrior);
          }
        }
      } catch (DataTableException ex) {
        // The checked DataTableException is rethrown unchecked and names the variable whose table
        // failed.
        throw new RuntimeException("Error calculating score for " + ac, ex);
      }
    }
    return score;
  }
}
