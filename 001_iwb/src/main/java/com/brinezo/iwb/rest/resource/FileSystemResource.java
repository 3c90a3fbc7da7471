package com.brinezo.iwb.rest.resource;

import com.brinezo.iwb.utils.PropertyFiles;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;

/**
 * This is the Class which has the REST service to fetch the local Folder structure Computer Drives...
 */

@Path("/")
public class FileSystemResource {
	
	/** The Constant LOGGER. */
	private final static Logger LOGGER = Logger.getLogger(FileSystemResource.class);
	
	/** The paths. */
	private File[] paths;
	
	/** The Constant VOLUMES. */
	private final static String VOLUMES = PropertyFiles.getProperty("path.mac.volumes");
	
	/**
	 * REST BASIC GET API.
	 *
	 * @param localPath the local path
	 * @return the local folders list
	 */
	@GET
    @Path("/folders")
    @Produces(MediaType.APPLICATION_JSON)
	public Map<String, String> getLocalFoldersList(@QueryParam("path") String localPath) {
		
		File file;
		File dir;
		Map<String, String> foldersMap = new HashMap<String, String>();
		if (localPath != null && !localPath.isEmpty()) {
			dir = new File(localPath);
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					file = files[i];
					if (file.isDirectory() && !file.isHidden())
						foldersMap.put(file.getName(), file.getAbsolutePath());
				}
			}
		
		} else {
			LOGGER.info("local path is null...");
		}
		return foldersMap;
    }
	
	/**
	 * REST BASIC GET API.
	 *
	 * @return the local drivers
	 */
	@GET
    @Path("/drives")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, String> getLocalDrivers() {
		String absolutePath;
		String displayName;
		FileSystemView fsv = FileSystemView.getFileSystemView();
		Map<String, String> drivesMap = new HashMap<String, String>();
		final String OS = System.getProperty("os.name").toLowerCase();
		int index = OS.indexOf(" ");
		// OS names without a space (e.g. "linux") are used whole
		String firstString = index >= 0 ? OS.substring(0, index) : OS;
		LOGGER.info("firstString = "+firstString);
		if ("windows".equalsIgnoreCase(firstString)) {
			paths = File.listRoots();
		} else {
			paths = new File(VOLUMES).listFiles();
		}
		if (paths != null) {
			for (File path : paths) {
				absolutePath = path.getAbsolutePath();
				displayName = fsv.getSystemDisplayName(path);
				if (displayName != null && !displayName.isEmpty()) {
					drivesMap.put(displayName, absolutePath);
				}
			}
		}
		LOGGER.info("returning the drives list");
		return drivesMap;
    }
}
