package com.selnorio.common.attr;

/** A holder of document attributes that a job can write its results to. */
public interface AbstractDocAttributes {

    void setAttribute(String name, Object value);
}
