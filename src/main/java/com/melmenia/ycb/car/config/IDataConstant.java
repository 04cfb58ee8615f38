/*
 * Declares nothing itself and only inherits the base data constants.
 */
package com.melmenia.ycb.car.config;

import com.melmenia.ycb.config.IBaseDataConstant;

public interface IDataConstant extends IBaseDataConstant {
}
