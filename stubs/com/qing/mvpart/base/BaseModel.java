/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * base.BaseModel: the class models extend (an mvp.BaseModel, a base.Model and base.IModel).
 */
package com.qing.mvpart.base;

public abstract class BaseModel implements com.qing.mvpart.mvp.BaseModel, Model, IModel {
}
