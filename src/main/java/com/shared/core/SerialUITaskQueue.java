package com.shared.core;

/**
 * The application's queue of UI tasks that run one after another.
 */
public class SerialUITaskQueue {
}
