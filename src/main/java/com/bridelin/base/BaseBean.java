package com.bridelin.base;

/**
 *  BaseBean class
 *
 *  각 프로젝트 별 Bean 들이 공통적으로 가지고 있는 확장할 수 있는 Bean
 *
 */
public class BaseBean  {

}
