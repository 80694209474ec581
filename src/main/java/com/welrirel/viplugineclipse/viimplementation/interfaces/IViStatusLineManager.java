/*
 * Status line target that takes the mode label, the per-key message and the free status text from
 * the vi layer.
 */
package com.welrirel.viplugineclipse.viimplementation.interfaces;

public interface IViStatusLineManager {

    public abstract void setMode(String mode);

    public abstract void setMessage(String message);

    public abstract void setStatusLine(String status);

}
