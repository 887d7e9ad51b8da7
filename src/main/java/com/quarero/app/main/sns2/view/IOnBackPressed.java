package com.quarero.app.main.sns2.view;

/**
 * Implementers return true when they handled back, so the caller skips its default back behaviour.
 */
public interface IOnBackPressed {
  /**
   * @return Indicate the event was consumed? 表示事件是否被消费了
   */
  boolean onBackPressed();
}
