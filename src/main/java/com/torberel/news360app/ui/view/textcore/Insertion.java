/*
 * Holds a fixed-size frame at a settable vertical position. The bottom is the top plus the frame
 * height, and getSquare is the frame area, so a 100 × 50 frame gives 5000.
 */
package com.torberel.news360app.ui.view.textcore;

public abstract class Insertion {

  public static class Frame {

    public int width, height;
    public boolean alignRight;

    public Frame(int width, int height, boolean alignRight) {
      this.width = width;
      this.height = height;
      this.alignRight = alignRight;
    }
  }

  private int top;

  private final Frame frame;

  public Insertion(Frame frame) {
    this.frame = frame;
  }

  public Frame getFrame() {
    return frame;
  }

  public void setTop(int top) {
    this.top = top;
  }

  public int getTop() {
    return top;
  }

  public int getBottom() {
    return top + frame.height;
  }

  public int getSquare() {
    return frame.width * frame.height;
  }
}
