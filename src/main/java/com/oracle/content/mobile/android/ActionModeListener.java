package com.oracle.content.mobile.android;

/**
 * Implemented by list adapters that change their rows while action mode is active.
 */
public interface ActionModeListener
{
   void onActionModeStateChanged(boolean uponActionMode);
}
