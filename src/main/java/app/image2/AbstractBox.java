/*
 * Container box base holding a repeat count, default 1, that HeaderBox writes into its content.
 */
package app.image2;

import org.mp4parser.support.AbstractContainerBox;

/**
 * 容器
 *
 */
public abstract class AbstractBox extends AbstractContainerBox {

  protected int repeatCount = 1;

  protected AbstractBox(String type) {
    super(type);
  }

  public void setRepeatCount(int repeatCount) {
    this.repeatCount = repeatCount;
  }

}
