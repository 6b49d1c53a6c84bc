/*
 * Picks an index at random with probability proportional to its weight; setWeights fills the first
 * three of ten slots and zeroes the rest.
 */
package app.game.enemy;

import com.badlogic.gdx.math.MathUtils;

public class WeightedPicker {
  private float weights[] = new float[10];
  
  private float totalWeight;
  
  public void setWeights(float w1, float w2, float w3) {
    for (int i = 0; i < weights.length; i++) {
      weights[i] = 0;
    }
    
    weights[0] = w1;
    weights[1] = w2;
    weights[2] = w3;
    
    totalWeight = 0;
    for (int i = 0; i < weights.length; i++) {
      totalWeight += weights[i];
    }
  }
  
  public int pickIndex() {
    // Example: weights 1, 2, 1 and rand 2.5 return index 1, where the running sum first reaches 3.
    float rand = MathUtils.random(totalWeight);
    
    float currentAcc = 0;
    for (int i = 0; i < weights.length; i++) {
      currentAcc += weights[i];
      if (currentAcc >= rand) {
        return i;
      }
    }
    return 0;
  }

}
