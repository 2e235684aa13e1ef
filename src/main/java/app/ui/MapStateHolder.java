/*
 * ViewModel holding one ConcurrentSkipListMap so it outlives configuration changes.
 */
package app.ui;

import androidx.lifecycle.ViewModel;

import java.util.concurrent.ConcurrentSkipListMap;

public final class MapStateHolder extends ViewModel {
  public ConcurrentSkipListMap map;
}
