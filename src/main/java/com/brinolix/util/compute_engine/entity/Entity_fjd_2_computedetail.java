package com.brinolix.util.compute_engine.entity;

/**
 * fjd_2、fjd_3 计算明细，与 fjd_0 相同
 */
public class Entity_fjd_2_computedetail extends Entity_fjd_0_computedetail {

}
