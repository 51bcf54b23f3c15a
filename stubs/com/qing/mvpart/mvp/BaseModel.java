/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * mvp.BaseModel: the model type contracts extend; base.BaseModel is the class models extend.
 */
package com.qing.mvpart.mvp;

public interface BaseModel extends Model {
}
