/*
 * Builds an undirected graph over variables from a set of learned networks. Each edge weight is
 * the number of networks linking two variables divided by how often those two variables met in a
 * network, and weak edges are pruned. main repeats this for ten directories of network files and
 * gathers each edge's weights into a DescriptiveStatistics. It keeps edges whose mean is at least
 * 0.7 and prints the result in DOT format.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesNode;
import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.utils.MathUtils;

import gnu.trove.TObjectDoubleHashMap;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;
import org.jgrapht.DirectedGraph;
import org.jgrapht.WeightedGraph;
import org.jgrapht.ext.DOTExporter;
import org.jgrapht.ext.EdgeNameProvider;
import org.jgrapht.ext.IntegerNameProvider;
import org.jgrapht.ext.StringNameProvider;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleGraph;
import org.jgrapht.graph.SimpleWeightedGraph;

public class CompositeGraphProducer {
  
  public CompositeGraphProducer() {
  }

  /**
   * Weights are summed across all networks and normalised only after every file is read; edges
   * below thresh are then removed. Vertices stay even when all their edges go.
   */
  public WeightedGraph<AttributeClass, DefaultEdge>  createComposite(File[] networks, double thresh) throws Exception{
    WeightedGraph<AttributeClass, DefaultEdge> composite = new SimpleWeightedGraph<AttributeClass, DefaultEdge>(DefaultWeightedEdge.class);
    
    // How often each pair of classes appeared together in a network, used to normalise edge weights
    TObjectDoubleHashMap<TwoClasses> counts = new TObjectDoubleHashMap<CompositeGraphProducer.TwoClasses>();
    
    for(File networkFile : networks){
      BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(networkFile);

      // Both orders of each pair are counted because, at normalisation time, the undirected
      // composite may report either end as the edge source.
      for(BayesNode nodeA : network.getNodes()){
        for(BayesNode nodeB : network.getNodes()){
          if(!nodeA.equals(nodeB)){
            counts.adjustOrPutValue(new TwoClasses(nodeA.getProbabilityClass(), nodeB.getProbabilityClass()), 1, 1);
          }
        }
      }
      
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

        // The composite is undirected, so a link A to B in one network and B to A in another add
        // to the same edge.
        if(composite.containsEdge(start.getProbabilityClass(), end.getProbabilityClass())){
          DefaultEdge existingEdge = composite.getEdge(start.getProbabilityClass(), end.getProbabilityClass());
          composite.setEdgeWeight(existingEdge, composite.getEdgeWeight(existingEdge) + 1);
        } else {
          DefaultEdge newEdge = composite.addEdge(start.getProbabilityClass(), end.getProbabilityClass());
          composite.setEdgeWeight(newEdge, 1.0);
        }
      }
    }
    
    for(DefaultEdge edge : composite.edgeSet()){
      AttributeClass start = composite.getEdgeSource(edge);
      AttributeClass end = composite.getEdgeTarget(edge);
      // Example: two classes that met in 4 networks and were linked in 3 get 3 / 4 = 0.75,
      // provided each class labels one node per network.
      composite.setEdgeWeight(edge, composite.getEdgeWeight(edge) / counts.get(new TwoClasses(start, end)));
      
    }
    
    prune(composite, thresh);
    
    return composite;
  }
  
  /**
   * Ordered pair key for counts. Equality also compares the enclosing producer, so keys match only
   * keys made by the same instance.
   */
  private class TwoClasses {
    private final AttributeClass first;
    private final AttributeClass second;
    
    public TwoClasses(AttributeClass first, AttributeClass second) {
      this.first = first;
      this.second = second;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getOuterType().hashCode();
      result = prime * result + ((first == null) ? 0 : first.hashCode());
      result = prime * result + ((second == null) ? 0 : second.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      TwoClasses other = (TwoClasses) obj;
      if (!getOuterType().equals(other.getOuterType()))
        return false;
      if (first == null) {
        if (other.first != null)
          return false;
      } else if (!first.equals(other.first))
        return false;
      if (second == null) {
        if (other.second != null)
          return false;
      } else if (!second.equals(other.second))
        return false;
      return true;
    }

    private CompositeGraphProducer getOuterType() {
      return CompositeGraphProducer.this;
    }
  }

  private void prune(WeightedGraph<AttributeClass, DefaultEdge> composite, double threshold) {
    // Loops over a copy so edges can be removed while iterating; an edge whose weight exactly
    // equals the threshold is kept.
    for(DefaultEdge edge : new HashSet<DefaultEdge>(composite.edgeSet())){
      if(composite.getEdgeWeight(edge) < threshold){
        composite.removeEdge(edge);
      }
    }
  }
  
  public static void main(String[] args) throws Exception {
    File root = new File("path to webs");
    
    CompositeGraphProducer cgp = new CompositeGraphProducer();
    
    // Using DescriptiveStatistics as the edge class makes each edge its own accumulator for the
    // weights it gets from the ten composites.
    SimpleGraph<AttributeClass, DescriptiveStatistics> superComposite = new SimpleGraph<AttributeClass, DescriptiveStatistics>(DescriptiveStatistics.class);
    
    // Each directory web_0 to web_9 under root is searched recursively for .xml network files.
    for(int i = 0; i <= 9; i++){
      File web = new File(root, "web_" + i);
      
      Collection<File> files = FileUtils.listFiles(web, new String[]{"xml"}, true);
    
      System.out.println(files.size());
      
      // Threshold 0 keeps every edge, since normalised weights are never negative; the filtering
      // happens on the means below.
      WeightedGraph<AttributeClass, DefaultEdge> composite = cgp.createComposite(files.toArray(new File[files.size()]), 0D);
      
      for(DefaultEdge edge : composite.edgeSet()){
        AttributeClass start = composite.getEdgeSource(edge);
        AttributeClass end = composite.getEdgeTarget(edge);
        
        if(!superComposite.containsVertex(start)){
          superComposite.addVertex(start);
        }
        
        if(!superComposite.containsVertex(end)){
          superComposite.addVertex(end);
        }
        
        DescriptiveStatistics existingEdge;
        if(superComposite.containsEdge(start, end)){
          existingEdge = superComposite.getEdge(start, end);
        } else {
          existingEdge = superComposite.addEdge(start, end);
        }
        
        existingEdge.addValue(composite.getEdgeWeight(edge));
      }
    }
    for(DescriptiveStatistics edge : new HashSet<DescriptiveStatistics>(superComposite.edgeSet())){
      // The mean covers only the composites that contain the edge; a directory where the edge is
      // absent adds no zero.
      if(edge.getMean() < 0.7){
        superComposite.removeEdge(edge);
      }
    }
    
    DOTExporter<AttributeClass, DescriptiveStatistics> exporter =
        new DOTExporter<AttributeClass, DescriptiveStatistics>(
            new IntegerNameProvider<AttributeClass>(),
            new StringNameProvider<AttributeClass>(),
            new EdgeNameProvider<DescriptiveStatistics>() {
              public String getEdgeName(DescriptiveStatistics edge) {
                // Each edge label shows the mean and standard deviation of its weight, formatted
                // with MathUtils.TWO_SIG_FIGS.
                return MathUtils.TWO_SIG_FIGS.format(edge.getMean()) + " (" + MathUtils.TWO_SIG_FIGS.format(edge.getStandardDeviation()) + ")";
              }
            });
    
    exporter.export(new OutputStreamWriter(System.out), superComposite);
  }
}
