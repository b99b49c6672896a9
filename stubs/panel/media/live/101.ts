stand-in media
