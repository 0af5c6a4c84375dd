package com.evriren.ad_services;

import android.content.Intent;

/**
 * Contract shared by every ad network. show returns true only when playback was started.
 * Availability changes and the reward outcome arrive later through the listener given to
 * addAdServiceListener. Each implementation keeps only the last listener given.
 */
public interface IAdService {

    /**
     * Получение идентификатора рекламного сервиса
     *
     * @return Тип рекламного сервиса
     */
    AdServiceType getType();

    /**
     * Определение доступности заданного рекламного юнита
     *
     * @param pUnitId Идентификатор рекламного юнита (видео, баннер, ...)
     * @return <b>true</b> - рекламный юнит готов к показу, иначе <b>false</b>
     */
    boolean isAvailable(String pUnitId);

    /**
     * Загрузка данных (видео, изображение, банер, ...)
     *
     * @param pUnitId Идентификатор рекламного юнита (видео, баннер, ...)
     */
    void loadVideo(String pUnitId);

    /**
     * Создание слушателя для получения информации о состсоянии рекламных сервисов
     *
     * @param pListener
     */
    void addAdServiceListener(IAdServiceListener pListener);

    /**
     * Показ заданного рекламного юнита
     *
     * @param pUnitId Идентификатор рекламного юнита (видео, баннер, ...)
     * @return true - показ выполнен, иначе false.
     */
    boolean show(String pUnitId);

    /**
     * Вызывается при уничтожении {@link Activity}
     */
    void destroy();

    /**
     * Вызывается при постановки {@link Activity} на паузу
     */
    void pause();

    /**
     * Активация {@link Activity} из стэка (после паузы)
     */
    void resume();

    /**
     * Методя вызывается  {@link Activity} паналью
     */
    void onActivityResult(int pRequestCode, int pResultCode, Intent pData);

    /**
     * Установка уникального рекламного идентификатора
     * @param advertisingId string like "00000000-0000-0000-0000-000000000000" or ""
     */
    void setAdvertisingId(String advertisingId);
}
