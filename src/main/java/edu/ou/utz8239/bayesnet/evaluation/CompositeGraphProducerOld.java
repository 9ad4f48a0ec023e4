/*
 * Counts, across many learned networks, how often each pair of variables is linked and stores the
 * counts in an undirected weighted graph. It drops pairs linked fewer than 200 times and prints
 * the rest in DOT format, using the raw counts as edge labels.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesNode;
import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.jgrapht.DirectedGraph;
import org.jgrapht.WeightedGraph;
import org.jgrapht.ext.DOTExporter;
import org.jgrapht.ext.EdgeNameProvider;
import org.jgrapht.ext.IntegerNameProvider;
import org.jgrapht.ext.StringNameProvider;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;

public class CompositeGraphProducerOld {
  public CompositeGraphProducerOld() {
  }

  /**
   * Each network edge adds 1 to the undirected edge between its two variables' classes, creating
   * that edge with weight 1 the first time. Links A to B and B to A therefore share one count.
   */
  public WeightedGraph<AttributeClass, DefaultEdge>  createComposite(File[] networks) throws Exception{
    WeightedGraph<AttributeClass, DefaultEdge> composite = new SimpleWeightedGraph<AttributeClass, DefaultEdge>(DefaultWeightedEdge.class);
    
    for(File networkFile : networks){
      BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(networkFile);

      DirectedGraph<BayesNode, DefaultEdge> structure = network.getNetworkStructure();

      for(DefaultEdge edge : structure.edgeSet()){
        BayesNode start = structure.getEdgeSource(edge);
        BayesNode end = structure.getEdgeTarget(edge);
        
        if(!composite.containsVertex(start.getProbabilityClass())){
          composite.addVertex(start.getProbabilityClass());
        }
        
        if(!composite.containsVertex(end.getProbabilityClass())){
          composite.addVertex(end.getProbabilityClass());
        }

        if(composite.containsEdge(start.getProbabilityClass(), end.getProbabilityClass())){
          DefaultEdge existingEdge = composite.getEdge(start.getProbabilityClass(), end.getProbabilityClass());
          composite.setEdgeWeight(existingEdge, composite.getEdgeWeight(existingEdge) + 1);
        } else {
          DefaultEdge newEdge = composite.addEdge(start.getProbabilityClass(), end.getProbabilityClass());
          composite.setEdgeWeight(newEdge, 1.0);
        }
      }
    }
    
    // Weights here are raw counts, not fractions, so an edge survives only when at least 200
    // network edges, across all files, joined its two variables.
    prune(composite, 200);
    
    return composite;
  }
  
  private void prune(WeightedGraph<AttributeClass, DefaultEdge> composite, double threshold) {
    // Copying the edge set allows edges to be removed during the loop; removing an edge leaves its
    // vertices in place.
    for(DefaultEdge edge : new HashSet<DefaultEdge>(composite.edgeSet())){
      if(composite.getEdgeWeight(edge) < threshold){
        composite.removeEdge(edge);
      }
    }
  }
  
  public static void main(String[] args) throws Exception {
    File web = new File("path to web");
    
    CompositeGraphProducerOld cgp = new CompositeGraphProducerOld();
    
    // Every .xml file under web, searched recursively, is read as one network.
    Collection<File> files = FileUtils.listFiles(web, new String[]{"xml"}, true);
    
    WeightedGraph<AttributeClass, DefaultEdge> composite = cgp.createComposite(files.toArray(new File[files.size()]));
    
    // Vertices are exported with integer ids and labelled by their toString text.
    DOTExporter<AttributeClass, DefaultEdge> exporter =
        new DOTExporter<AttributeClass, DefaultEdge>(
            new IntegerNameProvider<AttributeClass>(),
            new StringNameProvider<AttributeClass>(),
            new EdgeNameProvider<DefaultEdge>() {
              public String getEdgeName(DefaultEdge edge) {
                // Labels are the surviving counts as Double.toString prints them, for example
                // 214.0.
                return Double.toString(composite.getEdgeWeight(edge));
              }
            });
    
    exporter.export(new OutputStreamWriter(System.out), composite);
  }
}
