package app.fileloader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

/**
 * Decoder that accepts any local {@link File} and returns it unchanged, wrapped as a resource.
 */
public class FileLoaderFactory implements ResourceDecoder<File, File> {
    @Override
    public Resource<File> decode(File file, int width, int height, Options options) {
        // Nothing is decoded; width, height and options are ignored and the same File is returned.
        return new FileResource(file);
    }

    @Override
    public boolean handles(File file, Options options) {
        // Claims every File, whatever the options.
        return true;
    }
}
