/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * base.IModel: the base-package name of mvp.Model.
 */
package com.qing.mvpart.base;

public interface IModel extends com.qing.mvpart.mvp.Model {
}
