/*
 * An Observable whose notifyDataChange marks it changed before notifying, so every call reaches
 * the current observers.
 */
package cn.calvito.socketmodule.utils;

import java.util.Observable;

public class BaseObservable extends Observable {
    /**
     * 通知观察者数据改变，但必须保证观察者数量 > 0，否则无作用。
     *
     * @param data
     */
    public void notifyDataChange(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
