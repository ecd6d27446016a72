package com.norberex.ly.test;

public class R {
}
