/*
 * Base for managers that own one BaseObservable and let callers add and remove java.util.Observer
 * instances on it; subclasses such as UdpClient push event maps through the protected field.
 */
package cn.calvito.socketmodule.utils;

import java.util.Observer;

public class BaseNotifyManager {

    protected BaseObservable observable;

    protected BaseNotifyManager() {
        observable = new BaseObservable();
    }

    /**
     * 向里面添加一个观察者
     *
     * @param o
     */
    public void addObserver(Observer o) {
        // Null is skipped here, since Observable.addObserver throws NullPointerException on null.
        if (o != null) {
            observable.addObserver(o);
        }
    }

    /**
     * 删除一个观察者
     *
     * @param o
     */
    public void removeObserver(Observer o) {
        if (o != null) {
            observable.deleteObserver(o);
        }
    }

    /**
     * 删除所有观察者
     */
    public void removeAllObserver() {
        observable.deleteObservers();
    }

    /**
     * 通知观察者数据改变，但必须保证观察者数量 > 0，否则无作用。
     *
     * @param o
     */
    public void notifyObserver(Object o) {
        observable.notifyDataChange(o);
    }
}
