package com.torvolin.ttylmessenger.interfaces;

public interface AsyncPostInterface {
    /**
     * Interface that provide callback for async tasks
     * @param retval Return values from async tasks
     */
    public void returnStatus(boolean retval);
}
