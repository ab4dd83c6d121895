// Stand-in for Chartboost's error model.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
    }
}
