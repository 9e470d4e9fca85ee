package ad.init

/** Told how the SDKs' install dialog for downloaded apps went (AdSdkInitializer.showInstallDialog). */
interface InstallDialogCallback {
    fun onDialogClosed()

    fun onDialogUnavailable()
}
