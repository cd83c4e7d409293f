package com.garvanix.office;

/**
 * A generated class to help track which fields in a layout are bound. This class contains a set of
 * ints that the Binder class uses to determine whether a particular data change applies to the
 * layout or not.
 */
public class BR {
  /**
   * Only the catch-all id exists here; no layout field has its own id.
   */
  public static final int _all = 0;
}
