/*
 * Empty marker interface that every screen view contract in this package extends.
 */
package com.norberex.ly.mvp.view;

public interface IBaseView {

}
