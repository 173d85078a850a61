package com.brinolix.util.compute_engine.entity;

/**
 * 计算结果详细参数实体类
 */
public class Entity_fjd_1_computedetail extends Entity_fjd_0_computedetail {
}
