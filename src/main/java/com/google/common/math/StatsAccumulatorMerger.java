package com.google.common.math;

import java.util.function.BinaryOperator;

/*
 * A {@link BinaryOperator} that merges the right StatsAccumulator into the left one.
 */
public final class StatsAccumulatorMerger implements BinaryOperator<StatsAccumulator> {
  public static final StatsAccumulatorMerger INSTANCE = new StatsAccumulatorMerger();

  private StatsAccumulatorMerger() {}

  @Override
  public StatsAccumulator apply(StatsAccumulator leftAccumulator,
      StatsAccumulator rightAccumulator) {
    // Merges the right values into the left accumulator and returns that same left instance, so no
    // new accumulator is allocated.
    leftAccumulator.addAll(rightAccumulator);
    return leftAccumulator;
  }
}
