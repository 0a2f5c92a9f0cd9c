package app.image2;

import mp4.box.ContainerBox;

/**
 * 容器
 *
 */
public abstract class AbstractBox extends ContainerBox {

  /**
   * HeaderBox writes this as an unsigned 16-bit field. It defaults to 1.
   */
  protected int repeatCount = 1;

  protected AbstractBox(String type) {
    super(type);
  }

  public void setRepeatCount(int repeatCount) {
    this.repeatCount = repeatCount;
  }

}
