package com.daltedex.module_pixelpaint.benefit.model;

/** Reply to a level report; the puzzle reads only its code. */
public class FinishFightBean {
}
