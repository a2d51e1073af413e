// Stand-in for the third-party Marmalade extension activity s3eGoogleAPKDownloader: an engine
// activity that adds nothing that this project calls.
package com.isextension.s3eGoogleAPKDownloader;

import com.cytelor.marmalade.LoaderActivity;

public class s3eGoogleAPKDownloader extends LoaderActivity
{
}
