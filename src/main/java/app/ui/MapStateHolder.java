package app.ui;

import app.base.StateHolder;

import java.util.concurrent.ConcurrentSkipListMap;

public final class MapStateHolder extends StateHolder {
  public ConcurrentSkipListMap map;
}
